/*
 * Finds retrieveXPathQuery invocations whose target resolves to com.dravivo.core.Core and records
 * replacements in the shared ASTRewrite. Calls with 2 or 3 arguments become inline
 * createXPathQuery chains built by CreateXpathQueryBuilder. Calls with 5 or 6 arguments are
 * redirected to a helper method and raise a flag that the recipe reads afterward to insert that
 * helper. changeCount counts the replacements, and every other argument count is left alone.
 */
package com.dravivo.jmt.recipes.retrievexpathquery

import org.eclipse.jdt.core.dom.*
import org.eclipse.jdt.core.dom.rewrite.ASTRewrite

import scala.jdk.CollectionConverters.*

class ReplaceRetrieveXPathQueryVisitor(cu: CompilationUnit, rewriter: ASTRewrite) extends ASTVisitor {

  var changeCount: Int = 0
  var needsRetrieveXPathQueryWithSort: Boolean = false
  var needsRetrieveXPathQueryWithSortAndDepth: Boolean = false

  override def visit(node: MethodInvocation): Boolean = {
    // Returning true keeps the traversal going into child nodes, including other names.
    if (node.getName.getIdentifier != "retrieveXPathQuery") {
      return true
    }

    // A null expression means an unqualified call, such as one reached through a static import.
    val receiver = Option(node.getExpression)

    val isCoreMethod = receiver match {
      case Some(expr) => isCoreReceiver(expr)
      // If the method binding cannot be resolved, the call is treated as not belonging to Core and
      // is skipped.
      case None => isCoreStaticImport(node).getOrElse(false)
    }
    if (isCoreMethod) {
      val argCount = node.arguments().size()
      // For example, retrieveXPathQuery(ctx, xp, 10, 0, sorts) has 5 arguments and becomes
      // retrieveXPathQueryWithSort(ctx, xp, 10, 0, sorts). A call with 4 arguments is neither
      // rewritten nor counted.
      if (argCount == 2 || argCount == 3 || argCount == 5 || argCount == 6) {
        val replacement = argCount match {
          case 2 => buildSimpleReplacement(node)
          case 3 => buildDepthReplacement(node)
          case 5 =>
            needsRetrieveXPathQueryWithSort = true
            buildHelperMethodCall(node, argCount)
          case 6 =>
            needsRetrieveXPathQueryWithSortAndDepth = true
            buildHelperMethodCall(node, argCount)
        }
        rewriter.replace(node, replacement, null)
        changeCount += 1
      }
    }
    true
  }

  private def isCoreReceiver(expression: Expression): Boolean = {
    // When bindings are unavailable, resolveTypeBinding returns null, and the Option turns that
    // into false.
    Option(expression.resolveTypeBinding())
      .map(_.getQualifiedName)
      .exists(isCore)
  }

  private def isCoreStaticImport(node: MethodInvocation): Option[Boolean] = {
    Option(node.resolveMethodBinding())
      .flatMap(methodBinding => Option(methodBinding.getDeclaringClass))
      .map(_.getQualifiedName)
      .map(isCore)
  }

  private def isCore(name: String): Boolean = {
    name == "com.dravivo.core.Core"
  }

  private def buildHelperMethodCall(node: MethodInvocation, argCount: Int): MethodInvocation = {
    val ast = node.getAST
    val args = node.arguments().asScala.toList

    val helperCall = ast.newMethodInvocation()
    // Only 5 or 6 reach here, so any count other than 5 selects the depth variant.
    val helperName = if (argCount == 5) "retrieveXPathQueryWithSort" else "retrieveXPathQueryWithSortAndDepth"
    // No expression is set, so the helper call is emitted unqualified.
    helperCall.setName(ast.newSimpleName(helperName))

    args.foreach { arg =>
      // Move targets reuse the original argument source, comments included, instead of
      // regenerating it.
      helperCall.arguments().asInstanceOf[java.util.List[ASTNode]].add(rewriter.createMoveTarget(arg.asInstanceOf[Expression]))
    }
    helperCall
  }

  private def buildSimpleReplacement(node: MethodInvocation): MethodInvocation = {
    val ast = node.getAST
    val args = node.arguments()
    val contextArg = args.get(0).asInstanceOf[Expression]
    val xpathArg = args.get(1).asInstanceOf[Expression]

    // For example, Core.retrieveXPathQuery(ctx, "//X") becomes
    // Core.createXPathQuery("//X").execute(ctx).
    CreateXpathQueryBuilder(ast, node, xpathArg).execute(contextArg)
  }

  private def buildDepthReplacement(node: MethodInvocation): MethodInvocation = {
    val ast = node.getAST
    val args = node.arguments()
    val contextArg = args.get(0).asInstanceOf[Expression]
    val xpathArg = args.get(1).asInstanceOf[Expression]
    // For example, (ctx, xp, 2) becomes createXPathQuery(xp).setDepth(2).execute(ctx).
    val depthArg = args.get(2).asInstanceOf[Expression]

    // .createXPathQuery().setDepth().execute()
    CreateXpathQueryBuilder(ast, node, xpathArg)
      .setDepth(depthArg)
      .execute(contextArg)
  }

  /**
   * Each setter wraps currentReceiver in a new one-argument call and returns a copy, so calls
   * build the chain left to right; execute ends it and returns the outermost invocation.
   */
  case class CreateXpathQueryBuilder(ast: AST, node: MethodInvocation, xpathArg: Expression, currentReceiver: Expression) {
    // .setAmount()
    def setAmount(amountArg: Expression): CreateXpathQueryBuilder = {
      copy(currentReceiver = singleArgMethodCall("setAmount", amountArg))
    }

    // .setOffset()
    def setOffset(offsetArg: Expression): CreateXpathQueryBuilder = {
      copy(currentReceiver = singleArgMethodCall("setOffset", offsetArg))
    }

    // .setDepth()
    def setDepth(depthArg: Expression): CreateXpathQueryBuilder = {
      copy(currentReceiver = singleArgMethodCall("setDepth", depthArg))
    }

    // .execute()
    def execute(contextArg: Expression): MethodInvocation = {
      singleArgMethodCall("execute", contextArg)
    }

    private def singleArgMethodCall(name: String, arg: Expression): MethodInvocation = {
      val methodCall = ast.newMethodInvocation()
      methodCall.setExpression(currentReceiver)
      methodCall.setName(ast.newSimpleName(name))
      methodCall.arguments().asInstanceOf[java.util.List[ASTNode]].add(rewriter.createMoveTarget(arg))
      methodCall
    }
  }

  private object CreateXpathQueryBuilder {
    /**
     * Builds the head of the chain, createXPathQuery(xpath), which becomes the first
     * currentReceiver.
     */
    def apply(ast: AST, node: MethodInvocation, xpathArg: Expression): CreateXpathQueryBuilder = {
      val createCall = ast.newMethodInvocation()
      // The original receiver text is kept. A call reached through a static import gets the
      // qualified name of Core, which compiles whether or not the file imports Core.
      Option(node.getExpression) match {
        case Some(expr) =>
          // The receiver is copied rather than moved, since the whole original invocation is being
          // replaced.
          createCall.setExpression(ASTNode.copySubtree(ast, expr).asInstanceOf[Expression])
        case None =>
          createCall.setExpression(ast.newName("com.dravivo.core.Core"))
      }
      createCall.setName(ast.newSimpleName("createXPathQuery"))
      createCall.arguments().asInstanceOf[java.util.List[ASTNode]].add(rewriter.createMoveTarget(xpathArg))
      CreateXpathQueryBuilder(ast, node, xpathArg, createCall)
    }
  }
}
