/*
 * Holds shared string values in a companion object. Only this class may reassign the two gender
 * values. CompetitorFragment sends the four team ids to the detail screen, and the two voting keys
 * sit alongside them.
 */
package framework.base.vbl

class ConstantVbl {
    companion object {
        var TEAM_ONE: String
        var TEAM_TWO: String
        var TEAM_THREE: String
        var TEAM_FOUR: String
        var FEMALE_VOTED: String
        var MALE_VOTED: String
        var MALE: String
            private set
        var FEMALE: String
            private set

        init {
            MALE="male"
            FEMALE="female"
            TEAM_ONE = "8bcd3778-47b9-40c8-b373-975a449bc437"
            TEAM_TWO = "44f7e4b9-0022-4d5d-9bec-0fbbb2cb1355"
            TEAM_THREE = "3a9a38e0-84fd-4259-855f-4e047d82c04c"
            TEAM_FOUR = "7c1846b7-d0ba-4f32-8981-60290707be8b"
            FEMALE_VOTED = "2019femaleVoted"
            MALE_VOTED = "2019maleVoted"


        }
    }
}
