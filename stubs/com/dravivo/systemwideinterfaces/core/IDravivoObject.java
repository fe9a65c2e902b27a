// Stand-in for the Studio Pro public API: jmt only reads its types, nothing runs it.
package com.dravivo.systemwideinterfaces.core;

public interface IDravivoObject {
	@Deprecated
	<T> T getMember(IContext context, String memberName);

	<T> T getMember(String memberName);
}
