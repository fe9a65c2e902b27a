/*
 * Holds the recipe list; Recipe.execute runs the recipes in this order when given this sequence.
 */
package com.dravivo.jmt.recipes

import com.dravivo.jmt.recipes.eventhandlers.ReplaceEventHandlers
import com.dravivo.jmt.recipes.getmember.ReplaceGetMember
import com.dravivo.jmt.recipes.retrievexpathquery.ReplaceRetrieveXPathQuery

object Recipes {

  val all: Seq[Recipe] = Seq(ReplaceGetMember, ReplaceRetrieveXPathQuery, ReplaceEventHandlers)

}
