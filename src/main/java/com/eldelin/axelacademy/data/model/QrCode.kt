/*
 * Value object built from a '|'-separated row, holding a serial, model, date, score, notes and
 * signature. getFromRowContent fills it by field position from the raw string. equals, hashCode
 * and toString all use all six fields.
 */
package com.eldelin.axelacademy.data.model

import com.jalverex.common.util.DateUtils
import java.util.Date

class QrCode(
    val serial: String,
    val model: String,
    val date: Date,
    val score: Int,
    val notes: String,
    val signature: String
) {

    companion object {
        // Row content is made of '|'-separated "key:value" fields; the first field is skipped
        fun getFromRowContent(rowContent: String): QrCode {
            // Fields are read by position and their keys are ignored; a row with fewer than seven
            // fields throws IndexOutOfBoundsException.
            val arr = rowContent.split("|")
            // split(":")[1] keeps only the text between the first and second colon, so
            // "serial:AB12" gives "AB12" but "notes:a:b" gives "a", and a field with no colon
            // throws.
            val serial = arr[1].split(":")[1]
            val model = arr[2].split(":")[1]
            // A date that does not match the format makes parse throw ParseException.
            val date = DateUtils.ITALIAN_DATE_FORMAT.parse(arr[3].split(":")[1])
            // A score that is not an integer throws NumberFormatException.
            val score = arr[4].split(":")[1].toInt()
            val notes = arr[5].split(":")[1]
            val signature = arr[6].split(":")[1]
            return QrCode(serial, model, date, score, notes, signature)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        if (other !is QrCode)
            return false
        return serial == other.serial &&
                model == other.model &&
                date == other.date &&
                score == other.score &&
                notes == other.notes &&
                signature == other.signature
    }

    override fun hashCode(): Int {
        var result = serial.hashCode()
        result = 31 * result + model.hashCode()
        result = 31 * result + date.hashCode()
        result = 31 * result + score
        result = 31 * result + notes.hashCode()
        result = 31 * result + signature.hashCode()
        return result
    }

    override fun toString(): String {
        return "QrCode(serial=$serial, model=$model, date=$date, score=$score, notes=$notes, signature=$signature)"
    }
}
