package com.example.configuradorcameras

import java.util.Locale

/**
 * Decorator que adiciona ordenação alfabética case-insensitive a um comparador base.
 *
 * Primeiro aplica o [base] (normalmente [DirectoriesFirstComparator]).
 * Se o resultado for 0 (empate no critério de tipo), desempata comparando
 * os nomes em CASE-INSENSITIVE com base no [java.util.Locale] padrão do dispositivo.
 *
 * @property base Comparador base a ser avaliado primeiro
 */
class NameIgnoreCaseComparator(
    private val base: Comparator<CameraRecordingEntry>,
) : Comparator<CameraRecordingEntry> {
    override fun compare(a: CameraRecordingEntry, b: CameraRecordingEntry): Int {
        val baseComparison = base.compare(a, b)
        // Names are compared only when the base comparator ties.
        if (baseComparison != 0) {
            return baseComparison
        }
        // Lowercasing uses the device locale, so order can vary by language. For example, Turkish
        // rules lowercase "I" to dotless "ı", so "IMG" and "img" may not tie.
        return compareValues(
            a.name.lowercase(Locale.getDefault()),
            b.name.lowercase(Locale.getDefault()),
        )
    }
}
