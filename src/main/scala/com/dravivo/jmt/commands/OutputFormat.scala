/*
 * Enumerates the text and JSON output choices, comparable under strict equality through CanEqual.
 */
package com.dravivo.jmt.commands

enum OutputFormat derives CanEqual:
  case Text, Json
