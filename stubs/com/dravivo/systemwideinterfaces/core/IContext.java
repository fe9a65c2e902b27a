// Stand-in for the Studio Pro public API: jmt only reads its types, nothing runs it.
package com.dravivo.systemwideinterfaces.core;

public interface IContext {
}
