/*
 * Rewrites calls to Core.retrieveXPathQuery in a parsed Java compilation unit by running
 * ReplaceRetrieveXPathQueryVisitor over the tree. If any call was replaced, it appends private
 * static helper methods for the sort variants to the first top-level type. Each helper is inserted
 * as raw source wrapped in BEGIN/END EXTRA CODE marker comments, and only when the visitor flagged
 * it and the type has no method of that name. The result is the visitor's count of replaced calls.
 */
package com.dravivo.jmt.recipes.retrievexpathquery

import com.dravivo.jmt.recipes.{Recipe, StudioProVersion}
import org.eclipse.jdt.core.dom.*
import org.eclipse.jdt.core.dom.rewrite.ASTRewrite

import scala.jdk.CollectionConverters.*

object ReplaceRetrieveXPathQuery extends Recipe {
  override val availableFrom: StudioProVersion = StudioProVersion(9)
  override val name: String = "Replace Core.retrieveXPathQuery with Core.createXPathQuery"

  /**
   * The helper passes true to addSort only when a sortMap value equals "asc" ignoring case; a null
   * sortMap adds no sort at all.
   */
  private val retrieveXPathQueryWithSortSource = """private static java.util.List<com.dravivo.systemwideinterfaces.core.IDravivoObject> retrieveXPathQueryWithSort(com.dravivo.systemwideinterfaces.core.IContext context, String xpath, int amount,
		int offset, java.util.Map<String, String> sortMap) {
	var query = com.dravivo.core.Core.createXPathQuery(xpath).setAmount(amount).setOffset(offset);
	if (sortMap != null) {
		for (var entry : sortMap.entrySet()) {
			query = query.addSort(entry.getKey(), entry.getValue().equalsIgnoreCase("asc"));
		}
	}
	return query.execute(context);
}"""

  /**
   * This helper matches the one above, but calls setDepth after all sorts are added and just
   * before execute.
   */
  private val retrieveXPathQueryWithSortAndDepthSource = """private static java.util.List<com.dravivo.systemwideinterfaces.core.IDravivoObject> retrieveXPathQueryWithSortAndDepth(com.dravivo.systemwideinterfaces.core.IContext context, String xpath, int amount,
		int offset, java.util.Map<String, String> sortMap, int depth) {
	var query = com.dravivo.core.Core.createXPathQuery(xpath).setAmount(amount).setOffset(offset);
	if (sortMap != null) {
		for (var entry : sortMap.entrySet()) {
			query = query.addSort(entry.getKey(), entry.getValue().equalsIgnoreCase("asc"));
		}
	}
	return query.setDepth(depth).execute(context);
}"""

  /**
   * The visitor must run before anything else, because its flags and count decide whether helpers
   * are inserted and which ones.
   */
  override def execute(parsed: CompilationUnit, rewriter: ASTRewrite): Int = {
    val visitor = new ReplaceRetrieveXPathQueryVisitor(parsed, rewriter)
    parsed.accept(visitor)

    // Nothing is inserted when no call was replaced, so files without matching calls keep their
    // members unchanged.
    if (visitor.changeCount > 0) {
      // Helpers go into the first top-level type only, which may be a class, interface, enum or
      // record.
      val typeDecl = parsed.types().get(0).asInstanceOf[AbstractTypeDeclaration]
      val listRewrite = rewriter.getListRewrite(typeDecl, typeDecl.getBodyDeclarationsProperty)

      def addHelperMethod(methodNeeded: Boolean, methodName: String, code: String): Unit = {
        // This check stops a second run from adding a duplicate helper.
        if (methodNeeded && !hasMethod(typeDecl, methodName)) {
          val methodWithComments = s"// BEGIN EXTRA CODE\n$code\n// END EXTRA CODE"
          // A string placeholder inserts the text unparsed, so the marker comments and helper body
          // appear verbatim in the output.
          val placeholder = rewriter.createStringPlaceholder(methodWithComments, ASTNode.METHOD_DECLARATION)
          // Helpers go after the existing members; if both are needed, the WithSort helper comes
          // before the WithSortAndDepth one.
          listRewrite.insertLast(placeholder, null)
        }
      }

      addHelperMethod(visitor.needsRetrieveXPathQueryWithSort, "retrieveXPathQueryWithSort", retrieveXPathQueryWithSortSource)
      addHelperMethod(visitor.needsRetrieveXPathQueryWithSortAndDepth, "retrieveXPathQueryWithSortAndDepth", retrieveXPathQueryWithSortAndDepthSource)
    }

    visitor.changeCount
  }

  /**
   * The match is by identifier only, so an overload with any parameter list counts as present.
   * Methods inside nested types are not checked.
   */
  private def hasMethod(typeDecl: AbstractTypeDeclaration, methodName: String): Boolean =
    typeDecl.bodyDeclarations().asScala.exists {
      case method: MethodDeclaration => method.getName.getIdentifier == methodName
      case _                         => false
    }
}
