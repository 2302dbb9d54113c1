// Stand-in for Glide's Transformation type.
package com.bumptech.glide.load;

public interface Transformation<T> {
}
