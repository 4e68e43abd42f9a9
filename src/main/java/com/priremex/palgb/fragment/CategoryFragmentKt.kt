package com.priremex.palgb.fragment
