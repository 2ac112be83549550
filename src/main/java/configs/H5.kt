package configs

/** The app's H5 page addresses. */
object H5 {
    /** The diet record page. */
    const val FOOD_RECORD = "https://h5.app.example/food/record"
}
