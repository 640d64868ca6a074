/* Stands in for the weibo4j SDK's ImageItem: a picture sent as one part of a multipart upload. */
package weibo4j.http;

public class ImageItem {
	private final String name;
	private final byte[] content;

	public ImageItem(String name, byte[] content) {
		this.name = name;
		this.content = content;
	}

	public String getName() {
		return name;
	}

	public byte[] getContent() {
		return content;
	}

	/** The picture's type, told from its first bytes. */
	public String getContentType() {
		if (content.length > 3 && content[0] == (byte) 0x89 && content[1] == 'P') {
			return "image/png";
		}
		if (content.length > 3 && content[0] == 'G' && content[1] == 'I') {
			return "image/gif";
		}
		return "image/jpeg";
	}
}
