/*
 * Prints each recipe's name and availability start to standard output, as one compact JSON object
 * holding a "recipes" array or as an indented text list, depending on the requested output format.
 */
package com.dravivo.jmt.commands

import com.dravivo.jmt.recipes.*
import ujson.*

case class ListRecipes(format: OutputFormat) extends Command:
  override def execute(): Unit =
    format match
      case OutputFormat.Json =>
        // availableFrom is string-interpolated, so the JSON field holds its toString text.
        val recipes = Recipes.all.map(recipe =>
          Obj(
            "name" -> recipe.name,
            "availableFrom" -> s"${recipe.availableFrom}"
          )
        )
        val obj = Obj("recipes" -> recipes)
        // render() without indent emits compact single-line JSON.
        println(obj.render())
      case OutputFormat.Text =>
        println("Available recipes:")
        Recipes.all.foreach(recipe =>
          println(s"  - ${recipe.name} (available from: ${recipe.availableFrom})")
        )
