/*
 * Stand-in for the offer-wall (Dianle) ad SDK's public API: the listener of a points sync
 * (com.prirara.g, obfuscated name kept). Called back by the stand-in h.
 */
package com.prirara;

/**
 * Listener receiving either an error text or a currency name with a points balance.
 */
public interface g {
	void a(String error);

	void a(String name, long points);
}
