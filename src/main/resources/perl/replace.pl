# replace.pl string regex replacement: prints the string with every match replaced; the
# replacement is a double-quoted Perl string, so $1 refers to a group
my ($str, $regex, $replacement) = @ARGV;
$replacement =~ s/"/\\"/g;
$str =~ s/$regex/'"' . $replacement . '"'/gee;
print $str;
