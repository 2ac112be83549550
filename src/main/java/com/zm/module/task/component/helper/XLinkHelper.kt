package com.zm.module.task.component.helper

/** The remote-config keys of the app's contact links. */
object XLinkHelper {
    /** The customer service's phone number. */
    const val myServicePhone = "service_phone"
}
