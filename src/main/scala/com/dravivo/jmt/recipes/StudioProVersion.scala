/*
 * Dotted version number with optional minor and patch parts, ordered field by field.
 */
package com.dravivo.jmt.recipes

import scala.util.{Failure, Success, Try}

case class StudioProVersion(major: Int, minor: Int = 0, patch: Int = 0) extends Comparable[StudioProVersion] {

  /**
   * Trailing zero parts are dropped: 10.18.0 prints as 10.18, and 9.0.0 as 9.
   */
  override def toString: String =
    if (patch != 0)
      s"$major.$minor.$patch"
    else if (minor != 0)
      s"$major.$minor"
    else
      major.toString

  /**
   * The sign of the first nonzero field difference sets the order: comparing 10.18 with 10.9 gives
   * 9.
   */
  override def compareTo(o: StudioProVersion): Int =
    if (major != o.major)
      major - o.major
    else if (minor != o.minor)
      minor - o.minor
    else
      patch - o.patch
}

object StudioProVersion {

  def tryParse(versionStr: String): Try[StudioProVersion] = {
    def raiseError: Nothing =
      throw new IllegalArgumentException(
        s"Error: Invalid version format: $versionStr\nExpected format: X.Y or X.Y.Z (e.g., 10.18 or 9.0.0)"
      )

    // Non-numeric parts, or more than three parts, end as a Failure holding the
    // IllegalArgumentException.
    Try {
      Try(versionStr.split('.').map(_.toInt)) match {
        case Failure(exception) => raiseError
        case Success(value) =>
          value.length match {
            case 1 =>
              StudioProVersion(value(0))
            case 2 =>
              StudioProVersion(value(0), value(1))
            case 3 =>
              StudioProVersion(value(0), value(1), value(2))
            case _ =>
              raiseError
          }
      }
    }
  }
}
