/*
 * Empty class whose only job is to carry the annotation below.
 */
package com.bramevel.adidasheadphones;

@androidx.databinding.e_2
public class DataBindingMarker { }
