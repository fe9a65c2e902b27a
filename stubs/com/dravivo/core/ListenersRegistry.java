// Stand-in for the Studio Pro public API: jmt only reads its types, nothing runs it.
package com.dravivo.core;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import com.dravivo.systemwideinterfaces.core.IContext;
import com.dravivo.systemwideinterfaces.core.IDravivoObject;

public interface ListenersRegistry {
	@Deprecated
	void registerAfterCommitListener(Consumer<List<IDravivoObject>> handler);

	void registerAfterCommitListener(BiConsumer<IContext, List<IDravivoObject>> handler);

	@Deprecated
	void registerAfterDeleteListener(Consumer<List<IDravivoObject>> handler);

	void registerAfterDeleteListener(BiConsumer<IContext, List<IDravivoObject>> handler);

	@Deprecated
	void registerBeforeCommitListener(Consumer<List<IDravivoObject>> handler);

	void registerBeforeCommitListener(BiConsumer<IContext, List<IDravivoObject>> handler);

	@Deprecated
	void registerBeforeDeleteListener(Consumer<List<IDravivoObject>> handler);

	void registerBeforeDeleteListener(BiConsumer<IContext, List<IDravivoObject>> handler);

	@Deprecated
	void registerAfterCreateListener(Consumer<IDravivoObject> handler);

	void registerAfterCreateListener(BiConsumer<IContext, IDravivoObject> handler);

	@Deprecated
	void registerAfterCreateListener(Consumer<IDravivoObject> handler, String entityName);

	void registerAfterCreateListener(BiConsumer<IContext, IDravivoObject> handler, String entityName);

	@Deprecated
	void registerAfterChangeListener(Consumer<IDravivoObject> handler);

	void registerAfterChangeListener(BiConsumer<IContext, IDravivoObject> handler);

	@Deprecated
	void registerAfterChangeListener(Consumer<IDravivoObject> handler, String entityName);

	void registerAfterChangeListener(BiConsumer<IContext, IDravivoObject> handler, String entityName);

	@Deprecated
	void registerBeforeCreateListener(Consumer<IDravivoObject> handler);

	void registerBeforeCreateListener(BiConsumer<IContext, IDravivoObject> handler);

	@Deprecated
	void registerBeforeCreateListener(Consumer<IDravivoObject> handler, String entityName);

	void registerBeforeCreateListener(BiConsumer<IContext, IDravivoObject> handler, String entityName);

	@Deprecated
	void registerBeforeChangeListener(Consumer<IDravivoObject> handler);

	void registerBeforeChangeListener(BiConsumer<IContext, IDravivoObject> handler);

	@Deprecated
	void registerBeforeChangeListener(Consumer<IDravivoObject> handler, String entityName);

	void registerBeforeChangeListener(BiConsumer<IContext, IDravivoObject> handler, String entityName);

	@Deprecated
	void addAfterEvent(Consumer<IDravivoObject> handler);

	void addAfterEvent(BiConsumer<IContext, IDravivoObject> handler);

	@Deprecated
	void addAfterEvent(Consumer<IDravivoObject> handler, String entityName);

	void addAfterEvent(BiConsumer<IContext, IDravivoObject> handler, String entityName);

	@Deprecated
	void addBeforeEvent(Consumer<IDravivoObject> handler);

	void addBeforeEvent(BiConsumer<IContext, IDravivoObject> handler);

	@Deprecated
	void addBeforeEvent(Consumer<IDravivoObject> handler, String entityName);

	void addBeforeEvent(BiConsumer<IContext, IDravivoObject> handler, String entityName);
}
