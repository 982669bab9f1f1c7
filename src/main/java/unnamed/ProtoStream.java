package unnamed;

import com.google.protobuf.CodedOutputStream;

/**
 * Stream of protobuf entries with separate reader and writer handles and output to a
 * CodedOutputStream.
 */
public interface ProtoStream extends ProtoStreamBase {

	Blob getEntry();

	int size();

	ProtoStreamHandle getReader();

	public void writeTo(CodedOutputStream output);

	ProtoStreamHandle getWriter();
}
