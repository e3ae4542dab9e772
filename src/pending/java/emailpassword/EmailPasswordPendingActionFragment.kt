/*
 * Backs an email credential prompt. A text watcher keeps an input field in step with its model,
 * and two coroutine tasks ask the view model to create an account or to report that the user
 * cancelled, dismissing the fragment when the call succeeds.
 */
package emailpassword

import android.content.DialogInterface
import android.text.Editable
import android.text.TextWatcher
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import org.slf4j.LoggerFactory

class EmailPasswordPendingActionFragment
{
  companion object {
    private val LOG = LoggerFactory.getLogger(EmailPasswordPendingActionFragment::class.java)
  }

  private class EmailFieldWatcher(
    private val fragment: EmailPasswordPendingActionFragment,
    private  val holder: EmailFieldHolder
  ) : TextWatcher {
    /**
     * The listener is detached while the field is overwritten with the model's text, otherwise
     * setText would trigger this watcher again.
     */
    override fun afterTextChanged(editable: Editable) {
      holder.editText.removeTextChangedListener(this)
      holder.editText.setText(holder.model.text)
      holder.editText.setSelection(holder.model.text.length)
      holder.editText.addTextChangedListener(this)
    }

    override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) { }

    override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
      fragment.hideError()
      // Typing and one-character deletions are kept. With model text abcd, a change to abc passes
      // 4 <= 4, but a change to ab fails 4 <= 3, so afterTextChanged restores abcd.
      if (holder.model.text.length <= charSequence.toString().length + 1) {
        holder.model.text = charSequence.toString()
      }
    }
  }

  private inner class CreateAccountTask(
    private val emailAddress: String,
    private val emailUserName: String,
    private val emailPassword: String,
    private val emailOutUserName: String,
    private val emailOutPassword: String
  ) {
    suspend fun CoroutineScope.run() {
      try {
        emailPasswordPendingActionViewModel.createEmailAccountAsync(
          settingsId,
          emailAddress,
          emailUserName,
          emailPassword,
          emailOutUserName,
          emailOutPassword).await()
        dismiss() // finish the fragment.
      } catch (e: CancellationException) {
        // Rethrows only if this task's own scope was cancelled; a cancellation that comes from the
        // awaited call alone is swallowed and the fragment stays open.
        coroutineContext.ensureActive()
      } catch (e: Throwable) {
        LOG.debug("Failed to create email account", e)
      }
    }
  }

  private inner class RemoveAccountTask(
    private val emailAddress: EmailAddress,
    private val dialog: DialogInterface
  ) {
    suspend fun CoroutineScope.run() {
      try {
        emailPasswordPendingActionViewModel.sendUserCanceledReportAsync(
          settingsId, emailAddress.address).await()
        // The dialog closes before the fragment, and neither closes when the report fails.
        dialog.dismiss()
        dismiss()
      } catch (e: CancellationException) {
        coroutineContext.ensureActive()
      } catch (e: Throwable) {
        LOG.debug("Failed to create", e)
      }
    }
  }
}
