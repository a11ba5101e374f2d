#!/bin/sh
# Stand-in for the compiled core, packed as the app's assets here. The real core checks the card
# with its licence service; this one refuses every card, as a licence-server stand-in must.
echo "[核心] stand-in: card=**** (${#1} 字符), remember=$2, driver=$3"
echo "[核心] 卡密验证失败: 授权服务拒绝" >&2
exit 1
