/* Stand-in for the app's native library libhalo, which is not in the sources: it holds nothing,
   so that System.loadLibrary("halo") loads. */
