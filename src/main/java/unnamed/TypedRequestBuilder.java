/*
 * Final TransitionOptions subtype that fixes its own self type and adds no members.
 */
package unnamed;

public final class TypedRequestBuilder<TranscodeType> extends TransitionOptions<TypedRequestBuilder<TranscodeType>, TranscodeType> {}
