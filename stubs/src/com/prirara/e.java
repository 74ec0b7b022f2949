/*
 * Stand-in for the offer-wall (Dianle) ad SDK's public API: the listener of a points query
 * (com.prirara.e, obfuscated name kept). Called back by the stand-in h.
 */
package com.prirara;

public interface e {
	void a(String error);

	void a(String name, long points);
}
