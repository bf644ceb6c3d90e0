/*
 * One punch recorded today: its type, display label and time.
 */
package com.ixnobex.pontoapp

data class RegistroHoje(
    val tipo: String,
    val label: String,
    val hora: String
)
