/* Stands in for the weibo4j SDK's PostParameter: one name/value pair of a request. */
package weibo4j.http;

import java.io.Serializable;

public class PostParameter implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String name;
	private final String value;

	public PostParameter(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public PostParameter(String name, int value) {
		this(name, String.valueOf(value));
	}

	public PostParameter(String name, long value) {
		this(name, String.valueOf(value));
	}

	public PostParameter(String name, double value) {
		this(name, String.valueOf(value));
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
