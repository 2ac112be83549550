package configs

/** The H5 pages the app opens by name. */
object H5 {
    /** The guide to placing the home-screen widget by hand. */
    const val WIDGEGUIDE_URL = "https://h5.app.example/widgetGuide"

    /** The diet record page. */
    const val FOOD_RECORD = "https://h5.app.example/food/record"

    /** The user's body data and step count page. */
    const val STEP_COUNT_URL = "https://h5.app.example/stepCount"
}
