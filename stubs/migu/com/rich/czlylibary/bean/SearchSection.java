/* Stand-in for the Migu music SDK (a catalogue service, not served): a bean of its answers, filled from stubs/migu/catalogue.json. */
package com.rich.czlylibary.bean;

/** One part of a search answer: rc 0 with its data, else an error text. */
public class SearchSection<D> {
	private final int rc;
	private final String error;
	private final D data;

	public SearchSection(int rc, String error, D data) {
		this.rc = rc;
		this.error = error;
		this.data = data;
	}

	public int getRc() { return rc; }
	public String getError() { return error; }
	public D getData() { return data; }
}
