package com.dravivo.jmt.recipes

import java.nio.file.Path

/**
  * Project structure info needed for parsing
  */
case class ProjectContext(sourcePaths: Seq[Path], classpathEntries: Seq[Path])
