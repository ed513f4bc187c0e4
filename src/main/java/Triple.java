/**
 * Holds three public integer fields with no behavior of its own.
 */
public final class Triple {
    public int first;
    public int second;
    public int third;
}
