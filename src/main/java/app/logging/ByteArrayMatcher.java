package app.logging;

/**
 * 字节数组匹配器，用于查找子数组在父数组中的位置
 */
    public class ByteArrayMatcher {
        /**
         * 查找子数组在父数组中首次出现的位置。
         *
         * @param parent 被查找的 byte 数组
         * @param child 要查找的 byte 数组
         * @return 匹配的起始位置，未找到返回 -1
         */
        public static int indexOfSubarray(byte[] parent, byte[] child) {
            // A null or empty array on either side gives -1.
            if (parent == null || child == null || parent.length == 0 || child.length == 0) {
                return -1;
            }

            // Returns the first index where child begins. The full compare runs only when the
            // first byte matches.
            final int parentLength = parent.length;
            parent:
            for (int i = 0; i < parentLength; i++) {
                // 快速检查第一个元素是否匹配
                if (parent[i] == child[0]) {
                    // 检查剩余的元素
                    if (child.length + i <= parentLength) {
                        for (int j = 1; j < child.length; j++) {
                            if (parent[i + j] != child[j]) {
                                //跳出外层循环
                                continue parent;
                            }
                        }
                        // 如果所有元素都匹配，返回起始位置
                        return i;
                    }
                }
            }
            return -1;
        }


    }
