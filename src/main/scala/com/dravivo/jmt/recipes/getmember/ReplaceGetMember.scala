/*
 * Walks a parsed compilation unit and records, in the given AST rewrite, the removal of the first
 * argument from each two-argument getMember call whose receiver's static type is IDravivoObject or
 * a subtype. execute runs the visitor over the tree and returns the number of calls it changed,
 * while the edits stay in the rewriter until the caller applies them.
 */
package com.dravivo.jmt.recipes.getmember

import com.dravivo.jmt.recipes.{Recipe, StudioProVersion}
import org.eclipse.jdt.core.dom.rewrite.ASTRewrite
import org.eclipse.jdt.core.dom.{
  ASTVisitor,
  CompilationUnit,
  Expression,
  ITypeBinding,
  MethodInvocation
}

object ReplaceGetMember extends Recipe {
  val availableFrom: StudioProVersion = StudioProVersion(10, 18)
  val name =
    "Replace IDravivoObject.getMember(IContext, String) with IDravivoObject.getMember(String)"

  def execute(parsed: CompilationUnit, rewriter: ASTRewrite): Int = {
    val visitor = new ReplaceGetMemberVisitor(parsed, rewriter)
    parsed.accept(visitor)
    visitor.changeCount
  }

  private class ReplaceGetMemberVisitor(
      cu: CompilationUnit,
      rewriter: ASTRewrite
  ) extends ASTVisitor {
    /**
     * Read by execute once accept returns; one increment per rewritten call.
     */
    var changeCount = 0

    override def visit(node: MethodInvocation): Boolean = {
      if (
        node.getName.getIdentifier == "getMember" && node.arguments.size == 2
      ) {
        // Calls with no explicit receiver have a null expression and are skipped.
        if (
          Option(node.getExpression).exists(isIDravivoObjectReceiver)
        ) {
          // Removes the first argument, so getMember(ctx, "Name") becomes getMember("Name").
          rewriter
            .getListRewrite(node, MethodInvocation.ARGUMENTS_PROPERTY)
            .remove(node.arguments.get(0).asInstanceOf[Expression], null)
          changeCount += 1
        }
      }
      // Returning true descends into arguments, so nested getMember calls inside this one are also
      // rewritten.
      true
    }

    private def isIDravivoObjectReceiver(expression: Expression): Boolean =
      // A null binding, as when bindings were not resolved, counts as no match.
      Option(expression.resolveTypeBinding).exists(isIDravivoObjectType)

    /**
     * Erasure compares generic types by their raw name. The recursion through interfaces and
     * superclass also matches subtypes of IDravivoObject.
     */
    private def isIDravivoObjectType(binding: ITypeBinding): Boolean =
      if (
        binding
          .getErasure
          .getQualifiedName == "com.dravivo.systemwideinterfaces.core.IDravivoObject"
      )
        true
      else
        binding.getInterfaces.exists(isIDravivoObjectType) ||
          Option(binding.getSuperclass).exists(isIDravivoObjectType)
  }
}
