package unnamed;

/**
 * Base of request option builders; CHILD is the concrete builder, so chained calls keep its type.
 */
public abstract class TransitionOptions<CHILD extends TransitionOptions<CHILD, TranscodeType>, TranscodeType> {
}
