/*
 * The binding variable ids of the app's data-bound layouts (the data binding build step generates
 * this class); DataBinderMapperImpl and the bindings use these numbers.
 */
package com.bramevel.adidasheadphones;

public class BR {
  public static final int _all = 0;

  public static final int action = 1;

  public static final int isLoaded = 2;

  public static final int itemSubtitle = 3;

  public static final int itemTitle = 4;

  public static final int viewModel = 5;
}
