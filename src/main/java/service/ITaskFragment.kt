package service

/** A task tab, refreshed each time it is selected. */
interface ITaskFragment {
    /**
     * This runs on every selection of the tab, not only the first, so calling it again must be
     * harmless.
     */
    fun refresh()
}
