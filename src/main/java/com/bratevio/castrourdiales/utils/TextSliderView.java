package com.bratevio.castrourdiales.utils;

/** Diapositiva de publicidad (VelezAplicacion guarda la lista en cache). */
public class TextSliderView {
}
