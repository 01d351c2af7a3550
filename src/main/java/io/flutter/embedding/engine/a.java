/*
 * Declares an empty class holding an empty nested interface a_2.
 */
package io.flutter.embedding.engine;

public class a {
    public interface a_2 {
    }
}
