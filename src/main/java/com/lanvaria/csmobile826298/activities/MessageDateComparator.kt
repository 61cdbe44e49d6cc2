package com.lanvaria.csmobile826298.activities

import app.model.Message
import java.util.Comparator

// Orders messages by their effective date, latest first.
class MessageDateComparator<T> : Comparator<Message> {
    override fun compare(m1: Message?, m2: Message?): Int {
        return compareValues(m2!!.effectiveDate, m1!!.effectiveDate)
    }
}
