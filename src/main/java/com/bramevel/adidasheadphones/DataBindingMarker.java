/*
 * Empty class whose only job is to carry the annotation below.
 */
package com.bramevel.adidasheadphones;

@androidx.databinding.BindingBuildInfo
public class DataBindingMarker { }
