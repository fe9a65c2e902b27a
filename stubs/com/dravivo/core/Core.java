// Stand-in for the Studio Pro public API: jmt only reads its types, nothing runs it.
package com.dravivo.core;

import java.util.List;
import java.util.Map;

import com.dravivo.systemwideinterfaces.core.IContext;
import com.dravivo.systemwideinterfaces.core.IDravivoObject;

/**
 * Each method here throws UnsupportedOperationException, unlike the platform's Core, which runs
 * XPath retrievals and returns a listener registry.
 */
public final class Core {
	private Core() {
	}

	@Deprecated
	public static List<IDravivoObject> retrieveXPathQuery(IContext context, String xpath) {
		throw new UnsupportedOperationException();
	}

	@Deprecated
	public static List<IDravivoObject> retrieveXPathQuery(IContext context, String xpath, int depth) {
		throw new UnsupportedOperationException();
	}

	@Deprecated
	public static List<IDravivoObject> retrieveXPathQuery(IContext context, String xpath, int amount, int offset,
			Map<String, String> sortMap) {
		throw new UnsupportedOperationException();
	}

	@Deprecated
	public static List<IDravivoObject> retrieveXPathQuery(IContext context, String xpath, int amount, int offset,
			Map<String, String> sortMap, int depth) {
		throw new UnsupportedOperationException();
	}

	public static XPathQuery createXPathQuery(String xpath) {
		throw new UnsupportedOperationException();
	}

	public static ListenersRegistry listenersRegistry() {
		throw new UnsupportedOperationException();
	}
}
