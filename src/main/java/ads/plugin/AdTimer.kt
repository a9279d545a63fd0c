/*
 * Ticks once a second on its own thread and adds a second only while the plugin's timer runs; it
 * exits once rewardInProgress is false.
 */
package ads.plugin

class AdTimer(val plugin: AdsPlugin) : Thread() {
    override fun run() {
        while (true) {
            sleep(1000)
            if (!plugin.rewardInProgress) {
                break
            }
            if (plugin.timerRunning) {
                plugin.elapsedSeconds += 1
            }
        }
    }
}
