/*
 * Applies the event-handler migration to one parsed Java unit and reports how many call sites were
 * rewritten.
 */
package com.dravivo.jmt.recipes.eventhandlers

import com.dravivo.jmt.recipes.{Recipe, StudioProVersion}
import org.eclipse.jdt.core.dom.CompilationUnit
import org.eclipse.jdt.core.dom.rewrite.ASTRewrite

object ReplaceEventHandlers extends Recipe {
  val availableFrom: StudioProVersion = StudioProVersion(11, 14)
  val name = "Replace Consumer event handlers with BiConsumer event handlers"

  def execute(parsed: CompilationUnit, rewriter: ASTRewrite): Int = {
    // A fresh visitor per call starts its count at zero.
    val visitor = new ReplaceEventHandlersVisitor(rewriter)
    parsed.accept(visitor)
    visitor.changeCount
  }
}
