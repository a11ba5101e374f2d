package com.jalrato.launcher

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.lifecycle.ViewModelProvider
import com.jalrato.launcher.ui.JalraToTheme
import com.jalrato.launcher.ui.LauncherScreen

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val vm = ViewModelProvider(this)[LauncherViewModel::class.java]
        setContent { JalraToTheme { LauncherScreen(vm) } }
    }
}
