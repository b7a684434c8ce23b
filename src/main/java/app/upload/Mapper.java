package app.upload;

/**
 * Maps one value to another; used to map every element of a list.
 */
public interface Mapper<F, T> {

    T map(F from);
}
