package com.jalrato.launcher.ui

import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.jalrato.launcher.CoreStatus
import com.jalrato.launcher.LauncherViewModel
import com.jalrato.launcher.R
import com.jalrato.launcher.data.Prefs

/** 启动器主页: 展示 [LauncherViewModel.ui] 并转发用户操作. */
@Composable
fun LauncherScreen(vm: LauncherViewModel) {
    val s by vm.ui.collectAsState()
    val ctx = LocalContext.current
    val clipboard = LocalClipboardManager.current
    Surface(Modifier.fillMaxSize(), color = RoseColors.BgDeep) {
        Column(
            Modifier.verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(stringResource(R.string.hero_title), style = MaterialTheme.typography.headlineMedium, color = RoseColors.Accent)
            Text(stringResource(R.string.hero_sub), color = RoseColors.Txt2)
            Text(
                if (s.assetReady) "assets/GT.sh · ${s.assetSize} 字节" + if (s.coreInstalled) " · 核心已就绪" else ""
                else stringResource(R.string.msg_asset_missing),
                color = if (s.assetReady) RoseColors.Ok else RoseColors.Err,
            )
            Text(
                when (s.rootGranted) { true -> "Root 已授权"; false -> stringResource(R.string.msg_no_root); null -> "Root 检测中…" },
                color = if (s.rootGranted == false) RoseColors.Err else RoseColors.Txt3,
            )
            OutlinedTextField(
                s.card, vm::setCard, Modifier.fillMaxWidth(), singleLine = true,
                label = { Text(stringResource(R.string.card_label)) },
                placeholder = { Text(stringResource(R.string.card_hint)) },
                visualTransformation = if (s.cardVisible) VisualTransformation.None else PasswordVisualTransformation(),
                trailingIcon = {
                    TextButton(vm::toggleCardVisible) { Text(stringResource(if (s.cardVisible) R.string.card_hide else R.string.card_show)) }
                },
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                Checkbox(s.rememberCard, vm::setRememberCard)
                Text(stringResource(R.string.card_remember))
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(stringResource(R.string.opt_clean))
                    Text(stringResource(R.string.opt_clean_hint), color = RoseColors.Txt3)
                }
                Switch(s.cleanOnStart, vm::setCleanOnStart)
            }
            Text(stringResource(R.string.opt_mode))
            Text(stringResource(R.string.opt_mode_hint), color = RoseColors.Txt3)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Prefs.DRIVER_TYPES.forEach { t ->
                    FilterChip(s.driverType == t, { vm.setDriverType(t) }, { Text("$t") })
                }
            }
            s.error?.let { Text(it, color = RoseColors.Err) }
            Button(vm::start, Modifier.fillMaxWidth()) { Text(stringResource(R.string.btn_start)) }
            val (status, color) = when (s.status) {
                CoreStatus.Idle -> R.string.status_idle to RoseColors.Txt3
                CoreStatus.Starting -> R.string.status_pushing to RoseColors.Warn
                CoreStatus.Running -> R.string.status_running to RoseColors.Ok
                CoreStatus.Failed -> R.string.status_failed to RoseColors.Err
            }
            Text(stringResource(status), color = color)
            s.code?.let { code ->
                LabelledRow("${stringResource(R.string.room_label)}: $code", stringResource(R.string.btn_copy)) {
                    clipboard.setText(AnnotatedString(code))
                    Toast.makeText(ctx, R.string.msg_copied, Toast.LENGTH_SHORT).show()
                }
            }
            s.url?.let { url ->
                LabelledRow("${stringResource(R.string.url_label)}: $url", stringResource(R.string.btn_open)) {
                    ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                }
            }
            LabelledRow(stringResource(R.string.log_label), stringResource(R.string.btn_clear_log), vm::clearLog)
            s.log.forEach { Text(it, color = RoseColors.Txt2, fontFamily = FontFamily.Monospace, style = MaterialTheme.typography.bodySmall) }
        }
    }
}

@Composable
private fun LabelledRow(text: String, action: String, onClick: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(text, Modifier.weight(1f))
        TextButton(onClick) { Text(action) }
    }
}
