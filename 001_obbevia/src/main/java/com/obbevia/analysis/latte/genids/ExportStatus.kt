package com.obbevia.analysis.latte.genids

/**
 * Enumeration of all the possible export types that
 * an Identifier can have.
 */
enum class ExportStatus {
    /**
     * NonExport covers identifiers that are neither exported nor default-exported.
     */
    Export, DefaultExport, NonExport
}
