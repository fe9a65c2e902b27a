/*
 * Walks Java method calls and rewrites the first argument of deprecated listener-registration
 * overloads whose first parameter is a Consumer into a two-parameter lambda taking a context
 * first. Lambda arguments gain a leading ctx parameter, and other expressions, except method and
 * constructor references, are wrapped as (ctx, obj) -> expr.accept(obj). Edits are only recorded
 * in the shared ASTRewrite, and changeCount counts each one.
 */
package com.dravivo.jmt.recipes.eventhandlers

import scala.jdk.CollectionConverters.*

import org.eclipse.jdt.core.dom.*
import org.eclipse.jdt.core.dom.rewrite.ASTRewrite

class ReplaceEventHandlersVisitor(rewriter: ASTRewrite) extends ASTVisitor {
  /**
   * Read by the caller once the walk ends.
   */
  var changeCount: Int = 0

  /**
   * Matched only with exactly one argument; listParam = true just names the wrapper's second
   * parameter objects.
   */
  private val listConsumerMethods = Set(
    "registerAfterCommitListener",
    "registerBeforeCommitListener",
    "registerAfterDeleteListener",
    "registerBeforeDeleteListener"
  )
  /**
   * Matched with one or two arguments; the consumer is always the first.
   */
  private val singleConsumerMethods = Set(
    "registerAfterCreateListener",
    "registerBeforeCreateListener",
    "registerAfterChangeListener",
    "registerBeforeChangeListener",
    "addAfterEvent",
    "addBeforeEvent"
  )

  /**
   * Returns true so calls nested inside handler lambdas are visited too. The name match is only a
   * prefilter; the binding check decides.
   */
  override def visit(node: MethodInvocation): Boolean = {
    val methodName = node.getName.getIdentifier
    val args = node.arguments().asScala

    if (listConsumerMethods.contains(methodName) && args.size == 1) {
      migrateConsumerArg(node, args.head.asInstanceOf[Expression], listParam = true)
    } else if (singleConsumerMethods.contains(methodName) && (args.size == 1 || args.size == 2)) {
      migrateConsumerArg(node, args.head.asInstanceOf[Expression], listParam = false)
    }

    true
  }

  private def migrateConsumerArg(node: MethodInvocation, consumerArg: Expression, listParam: Boolean): Unit = {
    // Unresolved bindings, non-deprecated overloads, or a first parameter other than Consumer
    // leave the call untouched and uncounted.
    if (!isDeprecatedConsumerOverload(node)) return

    consumerArg match {
      case lambda: LambdaExpression =>
        prependContextParam(lambda)
        changeCount += 1
      case expr if isWrappableExpression(expr) =>
        wrapConsumerArgWithBiConsumer(node, expr, listParam)
        changeCount += 1
      // Method and constructor references are skipped and not counted.
      case _ =>
    }
  }

  /**
   * A method or constructor reference has no type of its own, so calling accept on it would not
   * compile.
   */
  private def isWrappableExpression(expr: Expression): Boolean = expr match {
    case _: ExpressionMethodReference => false // e.g. obj::process
    case _: SuperMethodReference      => false // e.g. super::process
    case _: TypeMethodReference       => false // e.g. String::valueOf
    case _: CreationReference         => false // e.g. MyClass::new
    case _                            => true
  }

  /**
   * Java forbids mixing typed and untyped lambda parameters, so (Foo f) -> body becomes (IContext
   * ctx, Foo f) -> body, while (x) -> body becomes (ctx, x) -> body.
   */
  private def prependContextParam(lambda: LambdaExpression): Unit = {
    val ast = lambda.getAST
    val existingParams = lambda.parameters().asScala.toList.map(_.asInstanceOf[VariableDeclaration])
    // Only the first parameter is checked; a lambda with no parameters gets an untyped ctx.
    val existingIsTyped = existingParams.headOption.exists(_.isInstanceOf[SingleVariableDeclaration])
    val newLambda = ast.newLambdaExpression()
    val newParams = newLambda.parameters().asInstanceOf[java.util.List[ASTNode]]
    newParams.add(newContextParam(ast, typed = existingIsTyped))
    existingParams.foreach(p => newParams.add(ASTNode.copySubtree(ast, p)))
    // Moved rather than copied so edits recorded inside the body during this walk survive.
    newLambda.setBody(rewriter.createMoveTarget(lambda.getBody))
    newLambda.setParentheses(true)
    rewriter.replace(lambda, newLambda, null)
  }

  private def newContextParam(ast: AST, typed: Boolean): VariableDeclaration =
    if (typed) {
      val param = ast.newSingleVariableDeclaration()
      // A qualified name is used, so no import needs to be added.
      param.setType(ast.newSimpleType(ast.newName("com.dravivo.systemwideinterfaces.core.IContext")))
      param.setName(ast.newSimpleName("ctx"))
      param
    } else {
      val param = ast.newVariableDeclarationFragment()
      param.setName(ast.newSimpleName("ctx"))
      param
    }

  private def isDeprecatedConsumerOverload(node: MethodInvocation): Boolean = {
    val binding = node.resolveMethodBinding()
    if (binding == null) return false
    val params = binding.getParameterTypes
    binding.isDeprecated &&
    params.nonEmpty &&
    params(0).getErasure.getQualifiedName == "java.util.function.Consumer"
  }

  private def wrapConsumerArgWithBiConsumer(
      node: MethodInvocation,
      consumerArg: Expression,
      listParam: Boolean
  ): Unit = {
    val ast = node.getAST
    val varName = if (listParam) "objects" else "obj"
    val lambda = ast.newLambdaExpression()

    val ctxParam = ast.newVariableDeclarationFragment()
    ctxParam.setName(ast.newSimpleName("ctx"))
    lambda.parameters().asInstanceOf[java.util.List[ASTNode]].add(ctxParam)

    val objParam = ast.newVariableDeclarationFragment()
    objParam.setName(ast.newSimpleName(varName))
    lambda.parameters().asInstanceOf[java.util.List[ASTNode]].add(objParam)

    val acceptCall = ast.newMethodInvocation()
    // The consumer is moved, not copied, so edits recorded inside it are kept.
    acceptCall.setExpression(rewriter.createMoveTarget(consumerArg).asInstanceOf[Expression])
    acceptCall.setName(ast.newSimpleName("accept"))
    acceptCall.arguments().asInstanceOf[java.util.List[ASTNode]].add(ast.newSimpleName(varName))

    lambda.setBody(acceptCall)
    lambda.setParentheses(true)

    // The list rewrite replaces just this argument, so a second argument stays in place.
    rewriter
      .getListRewrite(node, MethodInvocation.ARGUMENTS_PROPERTY)
      .replace(consumerArg, lambda, null)
  }
}
