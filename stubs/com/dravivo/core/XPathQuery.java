// Stand-in for the Studio Pro public API: jmt only reads its types, nothing runs it.
package com.dravivo.core;

import java.util.List;

import com.dravivo.systemwideinterfaces.core.IContext;
import com.dravivo.systemwideinterfaces.core.IDravivoObject;

public interface XPathQuery {
	XPathQuery setAmount(int amount);

	XPathQuery setOffset(int offset);

	XPathQuery setDepth(int depth);

	XPathQuery addSort(String attribute, boolean ascending);

	List<IDravivoObject> execute(IContext context);
}
