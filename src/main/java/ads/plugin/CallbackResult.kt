/*
 * Two outcomes, Success and Fail, for a callback's result.
 */
package ads.plugin

enum class CallbackResult {
    Success,
    Fail;
}
