package unnamed;

/**
 * Stream of protobuf entries with separate reader and writer handles and output to a
 * CodedOutputStream.
 */
public interface ProtoStream extends ProtoStreamBase {

	ProtoBytes getEntry();

	int size();

	ProtoStreamHandle getReader();

	public void writeTo(CodedOutputStream output);

	ProtoStreamHandle getWriter();
}
