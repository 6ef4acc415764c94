package unnamed;

// 编译开关
public final class BuildSwitches {

    // 本版本允许红包菜单
    public static final boolean envelopeAllowed = true;
}
