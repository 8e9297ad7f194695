package com.fentetia.ads;

/** Element type of the screens' metric list, which nothing fills yet. */
public class Metric {
}
