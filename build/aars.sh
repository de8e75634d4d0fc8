#!/bin/sh
# Unpacks the androidx aars (javac and kotlinc read only their classes.jar) and makes the libraries' R classes
# and the resource table with Debian's aapt. Called by pom.xml at generate-sources.
set -e
T=target
rm -rf $T/aar-res $T/r && mkdir -p $T/aar-res $T/r $T/classes $T/test-classes
unpack() { # aar, destination of its classes
  d=$T/aar-x/$(basename "$1" .aar); rm -rf "$d"; mkdir -p "$d"; unzip -qo "$1" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -x META-INF/MANIFEST.MF -d "$2"
  if [ -d "$d/res" ] && [ "$2" = $T/classes ]; then
    cp -r "$d/res" $T/aar-res/$(basename "$1" .aar)
  fi
}
for a in $T/aars/*.aar; do unpack "$a" $T/classes; done
for a in $T/test-aars/*.aar; do [ -f $T/aars/$(basename "$a") ] || unpack "$a" $T/test-classes; done
# Debian's aapt (Android 10) refuses these two forms of the aars' res
find $T/aar-res -name '*.xml' -exec sed -i -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' -e '/<attr name="android:lStar"/d' {} +
S=""; for r in $T/aar-res/*; do S="$S -S $r"; done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk -A src/main/assets -J $T/r -F $T/resources.ap_ \
  --extra-packages androidx.compose.material3:androidx.compose.ui:androidx.compose.ui.graphics:androidx.compose.foundation:androidx.core:androidx.activity:androidx.savedstate:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.startup:androidx.customview.poolingcontainer
rm -f $T/r/com/example/configuradorcameras/R.java  # the committed R.java stays
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$(pwd)/$T/resources.ap_
android_merged_assets=$(pwd)/src/main/assets
android_custom_package=com.example.configuradorcameras
P
