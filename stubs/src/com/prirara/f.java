/*
 * Stand-in for the offer-wall (Dianle) ad SDK's public API: the listener of a points award
 * (com.prirara.f, obfuscated name kept). Called back by the stand-in h.
 */
package com.prirara;

public interface f {
	void a(long result);

	void a(String error);
}
