/*
 * Defines a side-effecting command whose execute returns nothing; CanEqual permits strict-equality
 * comparison.
 */
package com.dravivo.jmt.commands

trait Command derives CanEqual:
  def execute(): Unit
