/*
 * Holds a time span split into years, months, days, hours, weeks, seconds and milliseconds, all
 * starting at zero and settable only inside the class.
 */
package framework.base.model

class TimeDifference {
    var years: Int = 0
        private set
    var month: Int = 0
        private set
    var day: Int = 0
        private set
    var hours: Int = 0
        private set
    var seconds: Int = 0
        private set
    var milliseconds: Int = 0
        private set
    var weeks: Int = 0
        private set
}
