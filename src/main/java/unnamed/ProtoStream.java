package unnamed;

import com.google.protobuf.CodedOutputStream;

/**
 * A protobuf message: its serialized bytes and size, new builders (empty or holding this
 * message's fields) and output to a CodedOutputStream.
 */
public interface ProtoStream extends ProtoStreamBase {

	Blob toByteString();

	int size();

	ProtoStreamHandle newBuilderForType();

	public void writeTo(CodedOutputStream output);

	ProtoStreamHandle toBuilder();
}
