package com.example.configuradorcameras

/**
 * Comparador que agrupa diretórios antes de arquivos regulares.
 *
 * Quando [CameraRecordingEntry.isDirectory] é `true`, a entrada é ordenada
 * antes de entradas que são arquivos. Entradas do mesmo tipo (ambas diretórios
 * ou ambas arquivos) são consideradas iguais por este critério — ordenação
 * adicional deve ser feita por um comparador secundário (ex: [NameIgnoreCaseComparator]).
 */
class DirectoriesFirstComparator : Comparator<CameraRecordingEntry> {
    /**
     * The arguments are swapped so true sorts before false: a directory against a file is
     * negative, and two of the same kind give 0.
     */
    override fun compare(a: CameraRecordingEntry, b: CameraRecordingEntry): Int =
        compareValues(b.isDirectory, a.isDirectory) // diretórios primeiro
}
