package ai.dalsano.sdk.internal

internal class AdmissionGate(
    private val delegate: BackgroundNotifier,
    private val runAfterPendingAdmissions: (() -> Unit) -> Unit,
) {
    /**
     * The tracker that tells when the app goes to the background.
     */
    val observer: BackgroundNotifier
        get() = delegate

    fun submitBackground(
        onBackground: () -> Unit,
    ) {
        delegate.submitBackground {
            // onBackground runs only after pending admissions, as ordered by
            // runAfterPendingAdmissions.
            runAfterPendingAdmissions(onBackground)
        }
    }
}
